/*
 * Holds a paged channel listing: a success flag and a Page with paging counters and a list of
 * ItemList entries. Each entry has a name, id, remark, picture address, status and a check flag.
 * All three classes build toString by reflection over their public fields. Page's output therefore
 * prints its list through each entry's own toString.
 */
package com.cysato.entity;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.util.List;

public class ChannelList implements Serializable{

	public boolean success;
	public Page page;
	
	public void setSuccess(boolean success) {
		this.success = success;
	}
	
	public boolean getSuccess() {
		return success;
	}
	
	public Page getPage() {
		return page;
	}

	public void setPage(Page page) {
		this.page = page;
	}

	@Override
	public String toString() {
		// Each public field adds "name=value\n,", and the final substring drops only the last
		// comma. For example, success true and page null give
		// "ChannelList[success=true\n,page=null\n]", with fields in whatever order getFields
		// returns them.
		String str="";
		Field [] fields = getClass().getFields();  
		for(Field f : getClass().getFields()){  
			try {
				str+=f.getName()+"="+f.get(this)+"\n,";
			} catch (Exception e) {}
		}
		return getClass().getSimpleName()+"["+(fields.length!=0?str.substring(0, str.length()-1):str)+"]"; 
	}

	public static class Page implements Serializable{

		public int totalRow;
		public int pageNumber;
		public boolean lastPage;
		public boolean firstPage;
		public int totalPage;
		public int pageSize;
		/**
		 * getList returns this stored reference, so a caller's edits to the list change this page.
		 * The list is null until setList is called.
		 */
		public List<ItemList> list;
		
		public void setTotalRow(int totalRow) {
			this.totalRow = totalRow;
		}
		
		public int getTotalRow() {
			return totalRow;
		}
		
		public void setPageNumber(int pageNumber) {
			this.pageNumber = pageNumber;
		}
		
		public int getPageNumber() {
			return pageNumber;
		}
		
		public void setLastPage(boolean lastPage) {
			this.lastPage = lastPage;
		}
		
		public boolean getLastPage() {
			return lastPage;
		}
		
		public void setFirstPage(boolean firstPage) {
			this.firstPage = firstPage;
		}
		
		public boolean getFirstPage() {
			return firstPage;
		}
		
		public void setTotalPage(int totalPage) {
			this.totalPage = totalPage;
		}
		
		public int getTotalPage() {
			return totalPage;
		}
		
		public void setPageSize(int pageSize) {
			this.pageSize = pageSize;
		}
		
		public int getPageSize() {
			return pageSize;
		}
		
		public List<ItemList> getList() {
			return list;
		}
		
		public void setList(List<ItemList> list) {
			this.list = list;
		}
		
		@Override
		public String toString() {
			String str="";
			Field [] fields = getClass().getFields();  
			for(Field f : getClass().getFields()){  
				try {
					str+=f.getName()+"="+f.get(this)+"\n,";
				} catch (Exception e) {}
			}
			return getClass().getSimpleName()+"["+(fields.length!=0?str.substring(0, str.length()-1):str)+"]"; 
		}
		
		public static class ItemList implements Serializable{

			public String name;
			public int id;
			public String remark;
			public String pic_url;
			public int status;
            /**
             * isCheck is private, so unlike the other fields it never appears in toString output.
             * It starts false and changes only through setCheck.
             */
            private boolean isCheck;
			
			public void setName(String name) {
				this.name = name;
			}
			
			public String getName() {
				return name;
			}
			
			public void setRemark(String remark) {
				this.remark = remark;
			}
			
			public String getRemark() {
				return remark;
			}
			
			public void setId(int id) {
				this.id = id;
			}
			
			public int getId() {
				return id;
			}
			
			public void setPic_url(String pic_url) {
				this.pic_url = pic_url;
			}
			
			public String getPic_url() {
				return pic_url;
			}
			
			public void setStatus(int status) {
				this.status = status;
			}
			
			public int getStatus() {
				return status;
			}

            public boolean isCheck() {
                return isCheck;
            }

            public void setCheck(boolean isCheck) {
                this.isCheck = isCheck;
            }

            @Override
			public String toString() {
				String str="";
				Field [] fields = getClass().getFields();  
				for(Field f : getClass().getFields()){  
					try {
						str+=f.getName()+"="+f.get(this)+"\n,";
					} catch (Exception e) {}
				}
				return getClass().getSimpleName()+"["+(fields.length!=0?str.substring(0, str.length()-1):str)+"]"; 
			}
		}
	}
}
